/*
 * A settings screen for personalised recommendation with three switches, each saved as a boolean
 * in the "sp_customization" store. Listeners are attached before the saved values are restored.
 * Setting isChecked from storage can therefore fire onCheckedChanged and write the same value back
 * to storage. Every key defaults to true when nothing has been saved yet.
 */
package com.galtenor.kxqp.ui.activity

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.Switch

import com.mibelor.na.R
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.permission_setting.TitleActivity

/**
 * @Desc: 个性化推荐
 */
class CustomizationActivity : TitleActivity(), CompoundButton.OnCheckedChangeListener {

    lateinit var customizationSwitch: Switch
    lateinit var gameSwitch: Switch
    lateinit var notificationSwitch: Switch

    lateinit var spUtils: SpUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(com.mibelor.na.R.string.personalized_recommend)
        setContentView(R.layout.activity_customization)
        spUtils = SpUtils.getInstance(this, "sp_customization")
        customizationSwitch = findViewById(R.id.customization)
        gameSwitch = findViewById(R.id.customizationGame)
        notificationSwitch = findViewById(R.id.customizationNotification)
        customizationSwitch.setOnCheckedChangeListener(this)
        notificationSwitch.setOnCheckedChangeListener(this)
        gameSwitch.setOnCheckedChangeListener(this)
        // A key that has never been written reads as true, so all three options start enabled.
        customizationSwitch.isChecked = spUtils.getBoolean("SP_KEY_CUSTOMIZATION_AD", true)
        gameSwitch.isChecked = spUtils.getBoolean("SP_KEY_CUSTOMIZATION_GAME", true)
        notificationSwitch.isChecked = spUtils.getBoolean("SP_KEY_CUSTOMIZATION_PUSH", true)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Matches the sender against the three switches; any other button changes nothing.
        when (buttonView) {
            customizationSwitch -> {
                spUtils.putBoolean("SP_KEY_CUSTOMIZATION_AD", isChecked)
            }
            gameSwitch -> {
                spUtils.putBoolean("SP_KEY_CUSTOMIZATION_GAME", isChecked)
            }
            notificationSwitch -> {
                spUtils.putBoolean("SP_KEY_CUSTOMIZATION_PUSH", isChecked)
            }
        }
    }
}
