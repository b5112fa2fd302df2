package com.zero.support.core.api;

import okhttp3.w;

/**
 * Sub-interface of w that adds no methods; it only tags providers such as StringMockProvider.
 */
public interface MockProvider extends w {
}
