package com.hello.pet.support.alert

/**
 * An alert the pet module shows over the current screen. dismiss closes it without telling its
 * callback; an alert the user closes reports "wukong.dismiss" instead.
 */
interface IPetAlert {
    fun show()

    fun dismiss()
}
