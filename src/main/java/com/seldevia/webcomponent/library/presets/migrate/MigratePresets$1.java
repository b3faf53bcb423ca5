/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.seldevia.webcomponent.library.presets.migrate;

 class MigratePresets$1
{

}
