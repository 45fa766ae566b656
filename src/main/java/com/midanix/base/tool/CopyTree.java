/*
 * Visitor that copies a directory tree: during a walk from the source root it creates each
 * directory under the target before its entries are visited, then copies each file there.
 */
package com.midanix.base.tool;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Copia un árbol de carpetas y ficheros de un origen a un destino (ver {@link FileMisc#copy(String, String)}).
 */
public class CopyTree extends SimpleFileVisitor<Path> {

	private final Path source;
	private final Path target;

	public CopyTree(final Path source, final Path target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
		// Resolving the string form lets the target sit on another file system; the root's empty
		// relative path resolves to the target itself.
		Files.createDirectories(target.resolve(source.relativize(dir).toString()));
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
		Files.copy(file, target.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.COPY_ATTRIBUTES);
		return FileVisitResult.CONTINUE;
	}
}
