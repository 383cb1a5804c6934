package com.ellelin.mobile.utils.security;

/**
 * Marks the Murmur hash classes; each keeps its own constants.
 */
public interface MurmurConstants {
}
