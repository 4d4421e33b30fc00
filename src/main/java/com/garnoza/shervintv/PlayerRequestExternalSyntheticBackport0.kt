/*
 * Declares an empty class, with no members or state.
 */
package com.garnoza.shervintv

class `PlayerRequest$$ExternalSyntheticBackport0` {
}
