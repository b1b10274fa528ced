/*
 * Sorts FileInfo entries so that those whose type is not "file" come before those whose type is
 * "file", and orders names case-insensitively within each group. One shared instance is exposed
 * for sorting listings.
 */
package net.meldaro.android.vlchd.httpinterface.util;

import java.util.Comparator;

import net.meldaro.android.vlchd.httpinterface.xmlentities.FileInfo;

public class FileInfoComparator implements Comparator<FileInfo>
{
    public static final String FILE_TYPE = "file";
    public static FileInfoComparator INSTANCE = new FileInfoComparator();

    @Override
    public int compare(FileInfo lhs, FileInfo rhs)
    {
        if (FILE_TYPE.equals(lhs.type))
        {
            if (FILE_TYPE.equals(rhs.type))
            {
                return String.CASE_INSENSITIVE_ORDER.compare(lhs.name, rhs.name);
            }
            // lhs is a file and rhs is not, so lhs sorts after rhs. A null type counts as not a
            // file, because equals is called on the constant.
            return 1;
        }
        else if (FILE_TYPE.equals(rhs.type))
        {
            return -1;
        } else {
            return String.CASE_INSENSITIVE_ORDER.compare(lhs.name, rhs.name);
        }
    }
}
