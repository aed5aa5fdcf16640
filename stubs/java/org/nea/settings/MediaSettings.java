// Stand-in for the core library: the settings of the install media; it holds none here and passes every key on.
package org.nea.settings;

public class MediaSettings extends Settings
{
}
