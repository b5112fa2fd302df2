/*
 * Window model whose onCreateTarget creates a new AttrWindow for the given context; the
 * ViewTargetModel argument is not used.
 */
package com.zero.support.reporter.toolbox;

import android.content.Context;

import com.zero.support.core.app.ViewTargetModel;
import com.zero.support.core.app.window.BaseWindow;
import com.zero.support.core.app.window.WindowModel;

public class AttrWindowModel extends WindowModel {
    @Override
    public BaseWindow onCreateTarget(ViewTargetModel<BaseWindow> model, Context context) {
        return new AttrWindow(context);
    }
}
