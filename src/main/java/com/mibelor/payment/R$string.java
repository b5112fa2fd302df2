/*
 * Holds integer resource ids for the two not-installed message strings.
 */
package com.mibelor.payment;

public final class R$string {
    public static final int not_install_ali = 2131756038;

    public static final int not_install_wechat = 2131756040;
}
