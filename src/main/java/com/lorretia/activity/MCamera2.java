package com.lorretia.activity;

/**
 * The camera screen for SDK 23 and up, where MainActivity2 has asked for the camera permission
 * before: nothing differs from MCamera.
 */
public class MCamera2 extends MCamera {
}
