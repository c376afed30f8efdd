/*
 * Declares an empty serializable type with no fields or methods.
 */
package com.zensatec.client;

import java.io.Serializable;

public class Option implements Serializable {
}
