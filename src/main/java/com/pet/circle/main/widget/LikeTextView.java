package com.pet.circle.main.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.SizeUtils;
import com.hello.pet.support.ubt.PetRecTraceManager;
import com.cytavel.publicbundle.logger.Logger;
import com.pet.circle.main.PetCircleUIHelper;
import com.pet.circle.main.entity.PetCircleFeedStarEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LikeTextView extends AppCompatTextView {
    private Context mContext;
    private Drawable drawable;
    private final int MAX_Line = 8;
    private TextPaint mPaint;
    private TextPaint textPaint;
    private List<PetCircleFeedStarEntity> list;
    private float imgWidth;//要显示的头像宽度
    private String tempCharName = "";
    private String blankStr = " ";
    private String spaceStr = "  ";

    private String feedId;
    private String adSource;
    //用来存储当前行
    private int line = 1;

    public LikeTextView(Context context) {
        super(context);
        this.mContext = context;
    }

    public LikeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public LikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    private void clickNameHandle(SpannableStringBuilder stringBuilder, int start, int end, final String userId) {
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
               PetRecTraceManager recTraceManager=PetRecTraceManager.Companion.getRecTraceManager(adSource);
               if(recTraceManager!=null&&feedId!=null){
                   recTraceManager.circleLikeUserNameTrackClick(userId,feedId);
               }
               PetCircleUIHelper.INSTANCE.openMinePage(mContext,userId);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#6097E6"));
                ds.setUnderlineText(false);
            }
        },start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setLikeInfo(Drawable drawable, List<PetCircleFeedStarEntity> list,final int size){
        this.drawable = drawable;
        this.list = list;
        Logger.b("like--> ---------------");
        for (PetCircleFeedStarEntity entity:list){
            Logger.b("like--> nickName="+entity.getNickName());
        }
        if (mPaint == null) {
            mPaint = new TextPaint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
        }
        textPaint = getPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0.5f);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        setHighlightColor(Color.TRANSPARENT);
        setDisplayText(size);
        setMaxLines(MAX_Line);
        setMovementMethod(LinkMovementMethod.getInstance());
    }



    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }


    private SpannableStringBuilder checkEndStr(SpannableStringBuilder stringBuilder) {
        String lastStr = stringBuilder.subSequence(stringBuilder.length()-1,stringBuilder.length()).toString();
        if(lastStr.equals(",")){
            stringBuilder = stringBuilder.delete(stringBuilder.length()-1,stringBuilder.length());
        }
        return stringBuilder;
    }


    private void likeTextViewHandle(final List<String> names, final String content) {
        this.post(() -> {
            if (LikeTextView.this.getLineCount() > MAX_Line) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(getImageSpan(drawable));
                stringBuilder.append(blankStr);
                int nameStart = stringBuilder.length();
                tempCharName = "";
                line = 1;
                List<String> currentNames = new ArrayList<>();
                for (int i = 0, size = names.size() - 1; i < size; i++) {
                    String nickName = list.get(i).getNickName();
                    String userId=list.get(i).getUserId();
                    currentNames.add(nickName);
                    stringBuilder.append(nickName);
                    if (i < size - 1) {
                        stringBuilder.append(",");
                        tempCharName += ",";
                    }
                    int nameEnd = stringBuilder.length();
                    clickNameHandle(stringBuilder,nameStart,nameEnd,userId);
                    nameStart=nameEnd;
                }
                stringBuilder.append(content);
                int end = stringBuilder.length();
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#6097E6")), nameStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder=checkEndStr(stringBuilder);
                LikeTextView.this.setText(stringBuilder);
                likeTextViewHandle(currentNames, content);
            }
        });
    }

    private void appendCharName(String name, SpannableStringBuilder stringBuilder) {
        for (int i = 0; i < name.length(); i++) {
            char curChar = name.charAt(i);
            char nextChar = '\u0000';
            if ((i + 1) < name.length()) {
                nextChar = name.charAt(i + 1);
            }
            tempCharName += curChar;
            stringBuilder.append(curChar);
            checkAppendChangeLine(stringBuilder, curChar, String.valueOf(nextChar));
        }
    }

    private void appendCharNameForEmoji(String name, SpannableStringBuilder stringBuilder, float nameViewSize) {
        String emojiStr = "";
        int emojiDoubleCount = 0;
        int emojiStart = 0;
        for (int i = 0; i < name.length(); i++) {
            char curChar = name.charAt(i);
            char nextChar = '\u0000';
            if ((i + 1) < name.length()) {
                nextChar = name.charAt(i + 1);
            }
            tempCharName += curChar;
            if (isEmoji(curChar)) {
                if (emojiDoubleCount == 0) {
                    emojiStart = stringBuilder.length();
                }
                stringBuilder.append(curChar);
                emojiDoubleCount++;
                emojiStr += curChar;
                //emoji可能会由俩个字符组成,添加span以合并文本字符
                if (emojiDoubleCount == 2) {
                    int emojiEnd = stringBuilder.length();
                    stringBuilder.setSpan(new EmojiSpan(emojiStr), emojiStart, emojiEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emojiStr = "";
                    emojiDoubleCount = 0;
                }
            } else {
                stringBuilder.append(curChar);
            }
            checkAppendChangeLine(stringBuilder, curChar, String.valueOf(nextChar));
        }
    }


    private boolean isEmoji(char codePoint) {
        return !(codePoint == 0x0) &&
                !(codePoint == 0x9) &&
                !(codePoint == 0xA) &&
                !(codePoint == 0xD) &&
                !((codePoint >= 0x20) && (codePoint <= 0xD7FF)) &&
                !((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) &&
                !((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }


    private void checkAppendChangeLine(SpannableStringBuilder stringBuilder, char curChar, String nextCharStr) {
        float nextNameSize = 0f;
        if(line==1){
            nextNameSize = textPaint.measureText(blankStr+tempCharName+nextCharStr)+imgWidth;
        }else{
            nextNameSize = textPaint.measureText(blankStr+tempCharName+nextCharStr);
        }
        float nameViewWidth = getWidth() - getPaddingStart() - getPaddingEnd();//view的宽度，getWidth必须在页面栈运行UI后才能获取到
        if (nextNameSize > nameViewWidth) {
            stringBuilder.append("\n");
            line++;
            tempCharName = "";
        }
    }

    private void setDisplayText(final int size) {
       this.post(() -> {
           SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
           imgWidth = SizeUtils.dp2px(25);
           stringBuilder.append(getImageSpan(drawable));
           stringBuilder.append(blankStr);
           int nameStart = stringBuilder.length();
           int nameViewWidth = getWidth() - getPaddingStart() - getPaddingEnd();//view的宽度，getWidth必须在页面栈运行UI后才能获取到
           int totalViewLines = MAX_Line;
           int nameTextSize = nameViewWidth * totalViewLines;
           String endStr="等 " + size + " 位猫友赞过";
           String nickNames = "";
           tempCharName = "";
           line = 1;
           textPaint.setTextSize(SizeUtils.dp2px(14));
           List<String> nameList = new ArrayList<>();
           float nextNameSize=0f;
           for (int i = 0, length = list.size(); i < length; i++) {
               String name = list.get(i).getNickName();
               String userId=list.get(i).getUserId();
               nickNames += name;
               if (i < length - 1) {
                   nickNames += ",";
               }
               //下一个名字的尺寸+头像的尺寸
               nextNameSize = textPaint.measureText(blankStr+nickNames+endStr) + imgWidth;
               if (nextNameSize > nameTextSize) {
                   stringBuilder.append(endStr);
                   int end = stringBuilder.length();
                   stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#6097E6")), nameStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                   LikeTextView.this.setText(stringBuilder);
                   likeTextViewHandle(nameList, endStr);
                   return;
               } else {
                   nameList.add(name);
               }
               stringBuilder.append(name);
               if (i < length - 1 && i + 1 < length) {
                   //判断当前的宽度+下一个名字的宽度是否小于可显示的总宽度，如果小于，拼接上一个逗号
                   String nextName = list.get(i + 1).getNickName();
                   nextNameSize = textPaint.measureText(nextName);
                   if(nextNameSize+textPaint.measureText(blankStr+nickNames+endStr)+imgWidth<nameTextSize){
                       stringBuilder.append(",");
                       tempCharName += ",";
                   }

               }
               int nameEnd = stringBuilder.length();
               clickNameHandle(stringBuilder,nameStart,nameEnd,userId);
               nameStart=nameEnd;
           }
           stringBuilder=checkEndStr(stringBuilder);
           LikeTextView.this.setText(stringBuilder);
       });
    }

    private SpannableString getImageSpan(Drawable drawable) {
        drawable.setBounds(0, 0, SizeUtils.dp2px(16), SizeUtils.dp2px(16));
        VerticalAlignImageSpan span = new VerticalAlignImageSpan(drawable);
        SpannableString spannableString = new SpannableString(" ");
        spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private boolean isContainAll(String str) {
        boolean isAll = false;
        if (str != null && str.trim().length() > 0) {
            String regex = "^[\\u4e00-\\u9fa5a-zA-Z0-9]+$";
            Pattern pattern = Pattern.compile(regex);
            isAll = pattern.matcher(str).matches();
        }
        return isAll;
    }
}
