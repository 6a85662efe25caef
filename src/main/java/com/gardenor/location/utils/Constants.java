/*
 * A class with no members.
 */
package com.gardenor.location.utils;

public class Constants {

}
