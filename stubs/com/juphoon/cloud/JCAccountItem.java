package com.juphoon.cloud;

/**
 * Stand-in for the JC SDK's JCAccountItem (com.juphoon.cloud, a vendor jar that no registry serves):
 * the app's events only carry it; nothing reads it.
 */
public class JCAccountItem {
}
