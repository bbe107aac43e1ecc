/*
 * Renders one Freemarker template for a structured type into a file at <path>/<package
 * dirs>/<filename>. Setting the model or package map rebuilds the template helpers (type helper,
 * term formatters, validation formatter factory), which exist only once both are set. generate
 * validates and resolves the model first, builds a package map from the model if none was given,
 * creates the directories and then writes the file, deleting it if rendering fails.
 * lastGeneratedFilePath is set only when a file was written, while potentialGeneratedFilePath
 * records the relative target path either way.
 */
package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.as.wrapper.ASServiceGenTypeHelper;
import fiber.gen.freemarker.FreemarkerStructuredTypeGenerator;
import fiber.tools.annotations.ClientSideValidator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class ASClassGenerator extends FreemarkerStructuredTypeGenerator {
	protected Map<String, String> packageMap;

	protected String filename;

	/**
	 * When false and the target file already exists, generate writes nothing and still returns
	 * true.
	 */
	protected boolean overwrite = true;

	protected ASGenerationUtils asGenerationUtils;

	public ASClassGenerator() {
		// Passes only nulls, so model and type stay unset and setupHelpers adds nothing until a
		// model and package map arrive through the setters.
		this(null, null, null, null);
	}

	public ASClassGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext) {
		super(buildContext);

		if (model != null) {
			setModel(model);
		}

		if (type != null) {
			setStructuredType(type);
		}
		setPackageMap(packageMap);

		asGenerationUtils = new ASGenerationUtils();
		
		// "util" is registered whether or not the helpers could be built.
		addContextVariable("util", asGenerationUtils);
	}

	/**
	 * Call FreemarkerStructuredTypeGenerator.setModel and set up the
	 * template helpers.
	 * 
	 * @param model
	 *            model
	 */
	@Override
	public void setModel(Model model) {
		super.setModel(model);
		// Rebuilds the helpers so they use the new model, provided a package map is already set.
		setupHelpers();
	}

	/**
	 * Set the package map.
	 * 
	 * @param packageMap
	 *            package map
	 */
	public void setPackageMap(Map<String, String> packageMap) {
		this.packageMap = packageMap;
		addContextVariable("packageMap", packageMap);
		setupHelpers();
	}

	/**
	 * 
	 * @return the package map
	 */
	public Map<String, String> getPackageMap() {
		return packageMap;
	}

	/**
	 * 
	 * @param filename
	 *            the filename of the primary generated file
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Overwrite existing generated files by default.
	 * 
	 * @param overwrite
	 *            whether to overwrite existing files
	 */
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	protected boolean validateModel() {
		// Registers a client-side validator only if none is registered under that name, and does
		// so before resolving.
		if (model.getAnnotationValidator("fiber.tools.annotations.ClientSideValidator") == null) {
			model.registerAnnotationValidator(new ClientSideValidator());
		}

		buildContext.pushErrorCount();
		if (!model.isResolved()) {
			model.resolve(buildContext, false);
		}
		// Validation passes only when popErrorCount returns zero after the optional resolve; an
		// already resolved model is not resolved again.
		return buildContext.popErrorCount() == 0;
	}

	protected String getPackagePrefix(Map<String, String> packageMap) {
		String packageName = packageMap.get(type.getName());
		// Example: type "Order" mapped to "com.foo.bar" gives "com/foo/bar".
		return StringUtils.replaceChars(packageName, '.', '/');
	}

	public boolean generate(String path) {

		if (!validateModel()) {
			return false;
		}
		if (packageMap == null) {
			// setPackageMap also rebuilds the helpers against this fallback map.
			setPackageMap(ASGenerationUtils.buildPackageMap(model, "ActionScriptGeneration"));
		}
		try {
			String packagePrefix = getPackagePrefix(packageMap);
			// Example: path "out" with prefix "com/foo/bar" becomes "out/com/foo/bar".
			path = path + '/' + packagePrefix;

			File outputPath = new File(path);
			if (!outputPath.exists() && !outputPath.mkdirs()) {
				// Only a warning here; if the directory is missing, the FileWriter below throws an
				// IOException, which is reported as an error and returns false.
				buildContext.warn("Unable to create directory {0}", outputPath.getPath());
			}

			File classfile = new File(path, filename);
			// Cleared first, so a skipped or failed write reports no generated file.
			lastGeneratedFilePath = null;
			// Relative to the output root, e.g. "com/foo/bar/Order.as".
			potentialGeneratedFilePath = packagePrefix + '/' + filename;
			if (overwrite || !classfile.exists()) {
				Writer baseWriter = new FileWriter(classfile);
				try {
					boolean success = generate(baseWriter);
					if (!success) {
						// The partial output is removed, after the writer is closed: an existing
						// file was either kept above or truncated by the writer.
						baseWriter.close();
						if (classfile.exists()) {
							if (!classfile.delete()) {
								buildContext.warn("Unable to delete failed file {0}", classfile.getPath());
							}
						}
						return false;
					}
				} finally {

					baseWriter.close();
				}
				// Recorded only after a successful render and close.
				lastGeneratedFilePath = potentialGeneratedFilePath;
			}
		} catch (IOException e) {
			buildContext.error("An I/O exception occurred during value object generation for type \"{0}\".  Error: \"{1}\"",
					type.getName(), e.toString());
			return false;
		}

		return true;
	}

	protected void setupHelpers() {
		// The type may still be null here; it is passed to the type helper as the context type.
		if ((model != null) && (packageMap != null)) {
			ASTypeHelper typeHelper = getTypeHelper(model, buildContext, packageMap, type);
			addContextVariable("typeHelper", typeHelper);
			addContextVariable("termFormatter", new ASTermFormatter(typeHelper, model, buildContext));
			addContextVariable("modelInternalTermFormatter",
					new ModelInternalASTermFormatter(typeHelper, model, buildContext));
			addContextVariable("validationTermFormatterFactory", new ValidationTermFormatterFactory(typeHelper, model,
					buildContext));
		}
	}

	/**
	 * Overridable hook that lets subclasses supply a different type helper.
	 */
	protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap,
			StructuredType contextType) {
		return new ASServiceGenTypeHelper(model, buildContext, packageMap, contextType);
	}
}
