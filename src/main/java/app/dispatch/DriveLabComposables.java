/*
 * Joins five z4 function types and n4.d_2 without adding members.
 */
package app.dispatch;

public interface DriveLabComposables
        extends z4.e_2,
                z4.f_2,
                z4.g_2,
                z4.h_2,
                z4.i_2,
                n4.d_2 {}
