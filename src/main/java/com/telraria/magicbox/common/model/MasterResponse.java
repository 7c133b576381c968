package com.telraria.magicbox.common.model;

import java.io.Serializable;

/**
 * Base of every parsed server answer.
 */
public class MasterResponse implements Serializable {
}
