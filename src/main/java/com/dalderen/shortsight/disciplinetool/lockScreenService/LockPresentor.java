/*
 * Declares an empty public class with no members.
 */
package com.dalderen.shortsight.disciplinetool.lockScreenService;

public class LockPresentor {
}
