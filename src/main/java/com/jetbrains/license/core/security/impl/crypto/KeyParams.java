/*
 * Empty interface; implementing it requires no methods.
 */
package com.jetbrains.license.core.security.impl.crypto;

public interface KeyParams
{
}
