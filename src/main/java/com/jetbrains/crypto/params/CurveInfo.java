/*
 * Empty class; it declares a type and nothing more.
 */
package com.jetbrains.crypto.params;

public class CurveInfo
{
}
