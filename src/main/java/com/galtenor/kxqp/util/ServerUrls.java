package com.galtenor.kxqp.util;

/**
 * The kxqp name of app.util.ServerUrls: the same endpoints, read through this class.
 */
public class ServerUrls extends app.util.ServerUrls {
}
