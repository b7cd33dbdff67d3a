// Stand-in for TakePhoto 4.x's InvokeParam, which no registry serves.
package org.devio.takephoto.model;

/**
 * A TakePhoto call waiting for a permission check. This stand-in makes no such checks, so it
 * never creates one; the type is there for InvokeListener implementers.
 */
public class InvokeParam {
}
