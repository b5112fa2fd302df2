/*
 * Empty subclass of BaseObject that adds no fields or behaviour of its own.
 */
package com.zero.support.recycler.tools;

import com.zero.support.core.vo.BaseObject;

public class EmptyCell extends BaseObject {
}
