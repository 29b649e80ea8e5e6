package com.cytavel.abtest;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

    }

    public static final class attr {
        private attr() {}

    }

    public static final class bool {
        private bool() {}

    }

    public static final class color {
        private color() {}

    }

    public static final class dimen {
        private dimen() {}

    }

    public static final class drawable {
        private drawable() {}

    }

    public static final class id {
        private id() {}

    }

    public static final class integer {
        private integer() {}

    }

    public static final class interpolator {
        private interpolator() {}

    }

    public static final class layout {
        private layout() {}

    }

    public static final class string {
        private string() {}

    }

    public static final class style {
        private style() {}

    }

    public static final class styleable {
        public static final int[] ActionBar = {
            2130968741 , 2130968749 , 2130968750 , 2130968949 , 2130968950 , 2130968951 , 2130968952 , 2130968953 , 2130968954 , 2130969008 , 2130969027 , 2130969028 , 2130969061 , 2130969211 , 2130969217 , 2130969453 , 2130969454 , 2130969463 , 2130969492 , 2130969537 , 2130969790 , 2130969888 , 2130969939 , 2130969948 , 2130969949 , 2130970377 , 2130970380 , 2130970506 , 2130970517
         };
        public static final int[] ActionBarLayout = {
            16842931
         };
        public static final int[] ActionMenuItemView = {
            16843071
         };
        public static final int[] ActionMenuView = { };
        public static final int[] ActionMode = {
            2130968741 , 2130968749 , 2130968904 , 2130969211 , 2130970380 , 2130970517
         };
        public static final int[] ActivityChooserView = {
            2130969095 , 2130969494
         };
        public static final int[] AlertDialog = {
            16842994 , 2130968833 , 2130968834 , 2130969755 , 2130969757 , 2130969882 , 2130970207 , 2130970220
         };
        public static final int[] AnimatedStateListDrawableCompat = {
            16843036 , 16843156 , 16843157 , 16843158 , 16843532 , 16843533
         };
        public static final int[] AnimatedStateListDrawableItem = {
            16842960 , 16843161
         };
        public static final int[] AnimatedStateListDrawableTransition = {
            16843161 , 16843849 , 16843850 , 16843851
         };
        public static final int[] AppCompatImageView = {
            16843033 , 2130970293 , 2130970499 , 2130970500
         };
        public static final int[] AppCompatSeekBar = {
            16843074 , 2130970494 , 2130970495 , 2130970496
         };
        public static final int[] AppCompatTextHelper = {
            16842804 , 16843117 , 16843118 , 16843119 , 16843120 , 16843666 , 16843667
         };
        public static final int[] AppCompatTextView = {
            16842804 , 2130968731 , 2130968732 , 2130968733 , 2130968734 , 2130968735 , 2130969038 , 2130969039 , 2130969040 , 2130969041 , 2130969043 , 2130969044 , 2130969045 , 2130969046 , 2130969131 , 2130969137 , 2130969146 , 2130969625 , 2130969745 , 2130970439 , 2130970469
         };
        public static final int[] AppCompatTheme = {
            16842839 , 16842926 , 2130968598 , 2130968599 , 2130968600 , 2130968601 , 2130968602 , 2130968603 , 2130968604 , 2130968605 , 2130968606 , 2130968607 , 2130968608 , 2130968609 , 2130968610 , 2130968612 , 2130968613 , 2130968614 , 2130968615 , 2130968616 , 2130968617 , 2130968618 , 2130968619 , 2130968620 , 2130968621 , 2130968622 , 2130968623 , 2130968624 , 2130968625 , 2130968626 , 2130968627 , 2130968628 , 2130968629 , 2130968630 , 2130968634 , 2130968638 , 2130968639 , 2130968640 , 2130968641 , 2130968730 , 2130968787 , 2130968826 , 2130968827 , 2130968828 , 2130968829 , 2130968830 , 2130968835 , 2130968836 , 2130968860 , 2130968868 , 2130968916 , 2130968917 , 2130968918 , 2130968919 , 2130968920 , 2130968921 , 2130968922 , 2130968929 , 2130968930 , 2130968936 , 2130968965 , 2130969024 , 2130969025 , 2130969026 , 2130969032 , 2130969034 , 2130969049 , 2130969050 , 2130969057 , 2130969058 , 2130969059 , 2130969453 , 2130969489 , 2130969751 , 2130969752 , 2130969753 , 2130969754 , 2130969768 , 2130969769 , 2130969770 , 2130969771 , 2130969772 , 2130969773 , 2130969774 , 2130969775 , 2130969776 , 2130969918 , 2130969919 , 2130969920 , 2130969938 , 2130969940 , 2130970010 , 2130970016 , 2130970017 , 2130970018 , 2130970137 , 2130970141 , 2130970155 , 2130970156 , 2130970289 , 2130970290 , 2130970393 , 2130970450 , 2130970452 , 2130970453 , 2130970454 , 2130970456 , 2130970457 , 2130970458 , 2130970459 , 2130970463 , 2130970464 , 2130970520 , 2130970521 , 2130970522 , 2130970523 , 2130970594 , 2130970637 , 2130970638 , 2130970639 , 2130970640 , 2130970641 , 2130970642 , 2130970643 , 2130970644 , 2130970645 , 2130970646
         };
        public static final int[] ButtonBarLayout = {
            2130968696
         };
        public static final int[] ColorStateListItem = {
            16843173 , 16843551 , 2130968697
         };
        public static final int[] CompoundButton = {
            16843015 , 2130968831 , 2130968837 , 2130968838
         };
        public static final int[] CoordinatorLayout = {
            2130969556 , 2130970364
         };
        public static final int[] CoordinatorLayout_Layout = {
            16842931 , 2130969630 , 2130969631 , 2130969633 , 2130969680 , 2130969693 , 2130969694
         };
        public static final int[] DrawerArrowToggle = {
            2130968717 , 2130968721 , 2130968762 , 2130968915 , 2130969042 , 2130969159 , 2130970288 , 2130970481
         };
        public static final int[] FontFamily = {
            2130969138 , 2130969139 , 2130969140 , 2130969141 , 2130969142 , 2130969143 , 2130969144
         };
        public static final int[] FontFamilyFont = {
            16844082 , 16844083 , 16844095 , 16844143 , 16844144 , 2130969136 , 2130969145 , 2130969146 , 2130969147 , 2130970552
         };
        public static final int[] GradientColor = {
            16843165 , 16843166 , 16843169 , 16843170 , 16843171 , 16843172 , 16843265 , 16843275 , 16844048 , 16844049 , 16844050 , 16844051
         };
        public static final int[] GradientColorItem = {
            16843173 , 16844052
         };
        public static final int[] LinearLayoutCompat = {
            16842927 , 16842948 , 16843046 , 16843047 , 16843048 , 2130969028 , 2130969033 , 2130969868 , 2130970201
         };
        public static final int[] LinearLayoutCompat_Layout = {
            16842931 , 16842996 , 16842997 , 16843137
         };
        public static final int[] ListPopupWindow = {
            16843436 , 16843437
         };
        public static final int[] MenuGroup = {
            16842766 , 16842960 , 16843156 , 16843230 , 16843231 , 16843232
         };
        public static final int[] MenuItem = {
            16842754 , 16842766 , 16842960 , 16843014 , 16843156 , 16843230 , 16843231 , 16843233 , 16843234 , 16843235 , 16843236 , 16843237 , 16843375 , 2130968611 , 2130968631 , 2130968633 , 2130968698 , 2130968948 , 2130969478 , 2130969479 , 2130969902 , 2130970197 , 2130970525
         };
        public static final int[] MenuView = {
            16842926 , 16843052 , 16843053 , 16843054 , 16843055 , 16843056 , 16843057 , 2130969944 , 2130970373
         };
        public static final int[] PopupWindow = {
            16843126 , 16843465 , 2130969908
         };
        public static final int[] PopupWindowBackgroundState = {
            2130970358
         };
        public static final int[] RecycleListView = {
            2130969909 , 2130969915
         };
        public static final int[] SearchView = {
            16842970 , 16843039 , 16843296 , 16843364 , 2130968897 , 2130968939 , 2130969017 , 2130969163 , 2130969488 , 2130969627 , 2130970007 , 2130970008 , 2130970135 , 2130970136 , 2130970375 , 2130970384 , 2130970595
         };
        public static final int[] Spinner = {
            16842930 , 16843126 , 16843131 , 16843362 , 2130969939
         };
        public static final int[] StateListDrawable = {
            16843036 , 16843156 , 16843157 , 16843158 , 16843532 , 16843533
         };
        public static final int[] StateListDrawableItem = {
            16843161
         };
        public static final int[] SwitchCompat = {
            16843044 , 16843045 , 16843074 , 2130970205 , 2130970291 , 2130970390 , 2130970392 , 2130970394 , 2130970487 , 2130970488 , 2130970489 , 2130970544 , 2130970549 , 2130970550
         };
        public static final int[] TextAppearance = {
            16842901 , 16842902 , 16842903 , 16842904 , 16842906 , 16842907 , 16843105 , 16843106 , 16843107 , 16843108 , 16843692 , 16844165 , 2130969137 , 2130969146 , 2130970439 , 2130970469
         };
        public static final int[] Toolbar = {
            16842927 , 16843072 , 2130968832 , 2130968907 , 2130968908 , 2130968949 , 2130968950 , 2130968951 , 2130968952 , 2130968953 , 2130968954 , 2130969790 , 2130969791 , 2130969854 , 2130969869 , 2130969886 , 2130969887 , 2130969939 , 2130970377 , 2130970378 , 2130970379 , 2130970506 , 2130970509 , 2130970510 , 2130970511 , 2130970512 , 2130970513 , 2130970514 , 2130970515 , 2130970516
         };
        public static final int[] View = {
            16842752 , 16842970 , 2130969911 , 2130969914 , 2130970479
         };
        public static final int[] ViewBackgroundHelper = {
            16842964 , 2130968751 , 2130968752
         };
        public static final int[] ViewStubCompat = {
            16842960 , 16842994 , 16842995
         };

        private styleable() {}
    }

    public static final class xml {
        private xml() {}

    }
}
