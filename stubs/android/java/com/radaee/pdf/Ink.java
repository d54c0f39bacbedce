// Plain stand-in for the Radaee PDF SDK's com.radaee.pdf.Ink: the program only holds a field of this type.
package com.radaee.pdf;

public final class Ink {
}
