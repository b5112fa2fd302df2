package com.galtenor.user.account.util;

/**
 * The account module's name for the protocol's request encryption (com.galtenor.kxqp.util.AES).
 */
public class AES extends com.galtenor.kxqp.util.AES {
}
