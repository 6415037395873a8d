/*
 * A mutable holder for the display settings of one lock UI variant, such as its layout, font,
 * gravities, text colour and optional background image.
 */
package cn.gartero.usagetime.lock

import android.graphics.Typeface

class LockUIModel(var uiName: String,
                  var layoutRes: Int,
                  var fullScreen:Boolean,
                  var timeTvFont: Typeface?,
                  var tipSwitcherGravity: Int,
                  var bgImgPath:String?,
                  var tipSwitchTxtColorRes:Int,
                  var tipSwitchTxtGravity:Int) {
}
