/*
 * Declares a class with no members beyond the implicit default constructor.
 */
package com.briraren.apm.android.harvest.bean;

public class EmptyBean {

}
