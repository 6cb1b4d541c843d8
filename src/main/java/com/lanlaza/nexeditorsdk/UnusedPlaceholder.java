/*
 * Declares an empty package-private class that has no members.
 */
package com.lanlaza.nexeditorsdk;

class UnusedPlaceholder {
}
