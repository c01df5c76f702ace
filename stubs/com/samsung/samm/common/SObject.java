// Stand-in for the S Pen canvas object: the base of everything drawn on the canvas.
package com.samsung.samm.common;

public class SObject {
}
