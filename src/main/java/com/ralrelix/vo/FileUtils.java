package com.ralrelix.vo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers of the local content server.
 */
public final class FileUtils
{
    private FileUtils()
    {
    }

    public static byte[] readFileBytes(File file) throws IOException
    {
        return Files.readAllBytes(file.toPath());
    }
}
