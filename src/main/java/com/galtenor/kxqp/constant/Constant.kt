/*
 * Groups string constants in nested classes, reached as Constant.Common.ALL_PACKAGE.
 */
package com.galtenor.kxqp.constant

class Constant {

    class Common {
        companion object {
            //所有的包名使用的特殊包名
            const val ALL_PACKAGE = "__all__"
        }
    }

}
