package com.telraria.magicbox.common.constants;

/**
 * Codes shared by the classes that implement it.
 */
public interface ResponseCodes {
}
