package QualaRex;

/**
 * Base class of DefaultSettings; no caller uses a member of its own.
 */
class SettingsBase
{
}
