/*
 * Empty interface; implementing it requires no methods.
 */
package com.jetbrains.crypto.strings.codec;

public interface StringCodec
{
}
