package com.lorretia.util;

/**
 * 手电筒: MainActivity2 keeps a field of this type and calls nothing on it.
 */
public class FlashlightHelper {
}
