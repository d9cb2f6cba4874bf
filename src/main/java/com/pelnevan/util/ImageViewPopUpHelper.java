package com.pelnevan.util;

/**
 * Shows an image in a pop-up. The app only declares a field of this type (Papago.m_QRCodeDialog) and never
 * creates one, so the class has no members.
 */
public class ImageViewPopUpHelper {
}
