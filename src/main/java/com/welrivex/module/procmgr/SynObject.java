/*
 * Empty class with no fields or methods; its instances hold no state.
 */
package com.welrivex.module.procmgr;

public class SynObject {
}
