/*
 * Three-state result flag: success, error, or still loading.
 */
package com.zero.support.core.vo;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}
