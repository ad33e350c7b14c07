/*
 * Runs the GWT compiler from the command line and can find modules by scanning a source folder for
 * .gwt.xml files. main takes -moduleSrc and -clearFolders for itself and passes every other
 * argument through unchanged. It then scans the folder recursively, collecting module names into
 * the shared static list. With -clearFolders it empties each module's build folder under the
 * working directory. Finally it calls the compiler once, with all module names appended after the
 * forwarded arguments.
 */
package br.com.obratia.dev;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SnkGWTCompiler {
	private static List<String> moduleNames;
	private static File moduleSrc;
	private static boolean clearFolder;

	/**
	 * Task responsável por obter todos os arquivos .gwt.xml e pasar para a task de compilar módulo
	 */
	public static void main(String[] args) {
		List<String> argsList = new ArrayList<String>();

		for(int i=0;i<args.length;i++) {
			if("-moduleSrc".equalsIgnoreCase(args[i].trim())) {
				if(i+1<args.length) {
					// Dots in the value become path separators, so br.com.app names the relative
					// folder br/com/app; a -moduleSrc with no following value is ignored.
					moduleSrc = new File(args[++i].replace(".", File.separator));
				}
			} else if("-clearFolders".equalsIgnoreCase(args[i].trim()))
				clearFolder = true;
			else {
				argsList.add(args[i]);
			}
		}

		moduleNames = new ArrayList<String>();
		String projectFolder = System.getProperty("user.dir");
		File moduleFolder = null;
		if(moduleSrc != null) {
			loadDefaultModulesNames(moduleSrc);
			// If the folder holds no .gwt.xml file, the compiler is not run at all.
			if(!moduleNames.isEmpty()) {
				for(String moduleName : moduleNames) {
					argsList.add(moduleName);
					// For module ui.Main the text after the last dot gives the folder build/Main.
					String folderName = moduleName.substring(moduleName.lastIndexOf(".")+1);
					moduleFolder = new File(projectFolder,"build/"+folderName);
					if(moduleFolder.exists() && clearFolder) {
						cleanFolder(moduleFolder);
					}
				}

				com.google.gwt.dev.Compiler.main(argsList.toArray(new String[0]));
			} else {
				System.out.println("Não foi encontrando nenhum módulo para ser compilado na pasta "+moduleSrc.getAbsolutePath());
			}
		} else {
			com.google.gwt.dev.Compiler.main(argsList.toArray(new String[0]));
		}
	}

	private static void loadDefaultModulesNames(File f) {
		if(f.isDirectory()) {
			for(File f_ : f.listFiles())
				loadDefaultModulesNames(f_);
		}else if(f.getName().endsWith(".gwt.xml")) {
			// With moduleSrc br/com/app, the file .../br/com/app/ui/Main.gwt.xml leaves
			// /ui/Main.gwt.xml once the prefix is removed; dropping the leading separator and
			// everything from the first dot gives ui/Main, which becomes ui.Main.
			String module = f.getAbsolutePath();
			module = module.replace(moduleSrc.getAbsolutePath(),"");
			module = module.substring(1,module.indexOf("."));
			module = module.replace(File.separatorChar,'.');
			moduleNames.add(module);
		}
	}

	/**
	 * Deletes everything inside the folder but keeps the folder itself.
	 */
	private static void cleanFolder(File folder) {
		if(folder.isDirectory()) {
			for(File f : folder.listFiles()) {
				rdel(f);
			}
		} else {
			folder.delete();
		}
	}

	/**
	 * Deletes children before their parent, because File.delete does not remove a directory that
	 * still has entries.
	 */
	public static void rdel(File file){
        if(file.isDirectory()){
            for (File f : file.listFiles()){
                rdel(f);
            }
        }
        file.delete();
    }
}
