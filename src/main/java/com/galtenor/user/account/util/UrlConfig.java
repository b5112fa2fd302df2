package com.galtenor.user.account.util;

/**
 * The account module's name of account.dialog.ApiConfig: the same URLs, read through this class.
 */
public class UrlConfig extends account.dialog.ApiConfig {
}
