package com.galtenor.kxqp.service.update

import com.galtenor.kxqp.ui.data.model.UpdateInfo
import com.google.gson.reflect.TypeToken

/**
 * Purpose：用于 Gson Type
 *
 */
internal class UpdateInfoTypeToken : TypeToken<UpdateInfo?>()
