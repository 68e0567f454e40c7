package mbs.io;

/**
 * Stand-in for an outside binary object format library: the file that records and their values
 * are made for.
 */
public interface MbsIO
{
}
