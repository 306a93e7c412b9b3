// Stand-in for the InChI connector's RInChIKey kinds.
package org.beldetia.inchi.connector;

/**
 * The three kinds of RInChIKey.
 */
public enum RInChIKeyType {
    LONG, SHORT, WEB
}
