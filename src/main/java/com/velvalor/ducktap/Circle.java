/*
 * Declares an interface with no members, usable only as a type.
 */
package com.velvalor.ducktap;

public interface Circle {
}
