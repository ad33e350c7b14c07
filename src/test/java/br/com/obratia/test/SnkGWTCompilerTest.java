/*
 * Builds a throwaway project in a temp directory with one minimal GWT module and a stale file in
 * its output folder, then runs SnkGWTCompiler on it in a separate JVM. The test passes only if the
 * process exits with 0, the stale file is gone and the module's nocache script exists under
 * build/Mini.
 */
package br.com.obratia.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** O SnkGWTCompiler acha os módulos de uma pasta, limpa a saída antiga e compila cada um. */
class SnkGWTCompilerTest {

	@Test
	void compilaOsModulosDaPastaELimpaASaidaAntiga() throws Exception {
		Path dir = Files.createTempDirectory("snkgwt");
		Path pkg = Files.createDirectories(dir.resolve("src/mini/client"));
		Files.writeString(dir.resolve("src/mini/Mini.gwt.xml"), "<module rename-to=\"Mini\"><inherits name=\"com.google.gwt.core.Core\"/>"
				+ "<entry-point class=\"mini.client.Mini\"/></module>");
		Files.writeString(pkg.resolve("Mini.java"), "package mini.client; public class Mini implements com.google.gwt.core.client.EntryPoint {"
				+ " public void onModuleLoad() { } }");
		// The stale file sits in build/Mini, the folder named by the module's rename-to, so only
		// -clearFolders can remove it.
		Path old = Files.createDirectories(dir.resolve("build/Mini")).resolve("antigo.txt");
		Files.writeString(old, "x");

		// The temp "src" goes on the classpath so the module files are found, and the working
		// directory is the temp dir so the relative "src" and "build" resolve there.
		Process p = new ProcessBuilder("java", "-cp", dir.resolve("src") + File.pathSeparator + System.getProperty("java.class.path"),
				"br.com.obratia.dev.SnkGWTCompiler", "-moduleSrc", "src", "-war", "build", "-clearFolders")
				.directory(dir.toFile()).inheritIO().start();
		assertEquals(0, p.waitFor());
		assertFalse(Files.exists(old));
		assertTrue(Files.exists(dir.resolve("build/Mini/Mini.nocache.js")));
	}
}
