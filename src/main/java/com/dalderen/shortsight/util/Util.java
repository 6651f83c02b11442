/*
 * Converts between centimetres and millimetres, with float and int overloads.
 */
package com.dalderen.shortsight.util;

public class Util {
   public static float CM_TO_MM(float cm){
       return cm * 10;
   }
   public static float CM_TO_MM(int cm){
       return cm * 10.0f;
   }
    public static float MM_TO_CM(float mm){
        return mm / 10;
    }
    public static float MM_TO_CM(int mm){
        // Dividing by 10.0f keeps the fraction: 5 mm gives 0.5, not 0.
        return mm / 10.0f;
    }
}
