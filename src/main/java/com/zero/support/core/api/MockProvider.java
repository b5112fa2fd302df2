package com.zero.support.core.api;

import okhttp3.Interceptor;

/**
 * Sub-interface of Interceptor that adds no methods; it only tags providers such as StringMockProvider.
 */
public interface MockProvider extends Interceptor {
}
