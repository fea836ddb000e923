/*
 * Declares no fields or methods; MainActivity holds an instance that DatabaseImportTask reads.
 */
package com.fentevio.koojast;

final public class Session {
}
