package com.telraria.magicbox.authentication.managers;

/**
 * The signed-in user's details, as the sign-in stored them.
 */
public class LoginDetailsManager {
}
