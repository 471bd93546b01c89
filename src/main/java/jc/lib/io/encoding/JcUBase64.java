/*
 * Declares an empty class with no fields or methods.
 */
package jc.lib.io.encoding;

public class JcUBase64 {

}
