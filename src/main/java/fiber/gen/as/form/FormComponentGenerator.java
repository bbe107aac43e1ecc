/*
 * Generates a structured type's MXML form in two halves and then copies the form's button icons.
 * generate checks that model and type are set, registers a client-side validator and resolves the
 * model, and builds a package map if none was given. It then runs the base (_Super) generator,
 * then the child generator, then the icon copy, and returns false at the first step that fails.
 * Paths each step writes go into this type's set in the generated-files map, which is finally
 * flattened into the caller's set. The generator factories and the output-path hooks are protected
 * and can be overridden.
 */
package fiber.gen.as.form;

import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.common.AbstractStructuredTypeGeneratorTask;
import fiber.gen.util.GenerationUtils;
import fiber.tools.annotations.ClientSideValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FormComponentGenerator extends AbstractStructuredTypeGeneratorTask {
   protected static final String ICONS_FOLDER = "icons";

   /**
    * Icon resource names looked up on the class path; a name the class loader cannot find is
    * skipped without error.
    */
   protected static final Set<String> iconFiles;

   static {
      iconFiles = new HashSet<String>();
      iconFiles.add("LC_Form_Add.png");
      iconFiles.add("LC_Form_Add_Disabled.png");
      iconFiles.add("LC_Form_Delete.png");
      iconFiles.add("LC_Form_Delete_Disabled.png");
      iconFiles.add("LC_Form_Reset.gif");
      iconFiles.add("LC_Form_Reset_Disabled.gif");
      iconFiles.add("LC_Form_Save.png");
      iconFiles.add("LC_Form_Save_Disabled.png");
   }

   public FormComponentGenerator() {

   }

   public FormComponentGenerator(Model model, StructuredType type) {
      super(model, type);
      this.model = model;
      this.type = type;
      // Rejects a type the model cannot find by name; if either argument is null the check is
      // skipped, and generate reports the missing one later.
      if (model != null && type != null
            && model.getStructuredType(type.getName()) == null) {
         throw new IllegalArgumentException("model does not contain type");
      }
   }

   @Override
   public boolean generate(String path, Set<String> outputFileSet) {
      if (model == null || type == null) {
         // Only one missing field is named, and model is checked before type.
         throw new IllegalStateException((model == null ? "model" : "type")
               + " is not set");
      }

      if (!validateModel()) {
         return false;
      }

      // A package map set beforehand is kept; otherwise one is built from the model and used by
      // every later step, including icon placement.
      if (packageMap == null) {
         packageMap = ASGenerationUtils.buildPackageMap(model);
      }

      // A configured outputPath overrides the argument, and the path actually used is remembered
      // in lastOutputPath.
      if (outputPath != null) {
         path = outputPath;
      }
      this.lastOutputPath = path;

      // Paths added to this set are the ones flattened into outputFileSet at the end.
      Set<String> fileSet = GenerationUtils.getFileSetForKeyName(
            getGeneratedFilesMap(), type);

      ASClassGenerator baseClassGenerator = getBaseClassGenerator();

      // Generate the Base MXML file
      if (!baseClassGenerator.generate(getBaseClassOutputPath(path))) {
         // The child form is only attempted once the base form has succeeded.
         return false;
      }
      // A null last path is not recorded.
      if (baseClassGenerator.getLastGeneratedFilePath() != null) {
         fileSet.add(baseClassGenerator.getLastGeneratedFilePath());
      }

      ASClassGenerator subClassGenerator = getSubClassGenerator();

      // Generate the Sub MXML file
      if (!subClassGenerator.generate(getSubClassOutputPath(path))) {
         return false;
      }
      if (subClassGenerator.getLastGeneratedFilePath() != null) {
         fileSet.add(subClassGenerator.getLastGeneratedFilePath());
      }

      // Copy over the necessary form icons to the icons folder
      if (!generateIcons(path)) {
         return false;
      }

      // Reached only on full success, so an early false return leaves outputFileSet unchanged.
      GenerationUtils.flattenOutputMapIntoSet(generatedFilesMap, outputFileSet);

      return true;
   }

   /**
    * Reuses a ClientSideValidator already registered under that class name, or registers a new one
    * before resolving; resolve's result decides whether generation goes on.
    */
   protected boolean validateModel() {
      ClientSideValidator validator = (ClientSideValidator) model
            .getAnnotationValidator("fiber.tools.annotations.ClientSideValidator");
      if (validator == null) {
         validator = new ClientSideValidator();
         model.registerAnnotationValidator(validator);
      }

      return model.resolve(buildContext);
   }

   protected boolean generateIcons(String outputPath) {
      // Create the icons folder
      String packageName = GenerationUtils.getMDFPackageName(packageMap, model,
            type);
      // A null or blank package keeps icons directly under the path; for package a.b.forms and
      // path out, the folder becomes out/a/b/forms/icons.
      if (packageName != null && !"".equals(packageName.trim())) {
         outputPath += '/'
               + StringUtils.replaceChars(packageName.trim(), '.', '/').trim()
               + '/';
      }
      File iconsFolder = new File(outputPath + ICONS_FOLDER);
      // An existing icons folder counts as already filled, so nothing is copied and no icon is
      // added to the file set.
      if (iconsFolder.exists()) {
         return true;
      }

      // mkdir creates only the last directory level; a failure is only warned, and a later copy
      // into the folder then raises an IOException.
      if (!iconsFolder.mkdir()) {
         buildContext.warn("Unable to create directory {0}",
               new Object[] { iconsFolder.getPath() });
      }

      // Get the fileset
      Set<String> fileSet = GenerationUtils.getFileSetForKeyName(
            getGeneratedFilesMap(), type);

      for (String iconFile : iconFiles) {
         InputStream is;
         FileOutputStream fos;
         // Copy the resource to the directory
         URL resourceUrl = FormComponentGenerator.class.getClassLoader()
               .getResource(iconFile);
         // Resources are looked up by bare name through the class loader, so they resolve from the
         // class path root.
         if (resourceUrl != null) {
            try {
               File f = new File(iconsFolder, iconFile);

               is = resourceUrl.openStream();
               try {
                  fos = new FileOutputStream(f);
                  try {
                     int b;
                     // Copies one byte per call until read returns -1 at end of stream.
                     while ((b = is.read()) != -1) {
                        fos.write(b);
                     }
                  } finally {
                     // The nested finally blocks close the output stream and then the input
                     // stream, even when the copy throws.
                     fos.close();
                  }
               } finally {
                  is.close();
               }
            } catch (IOException e) {
               buildContext
                     .error(
                           "An I/O exception occurred during value object generation for entity \"{0}\".  Error: \"{1}\"",
                           new Object[] { type.getName(), e.toString() });
               // The first failed copy ends the loop; icons already written stay on disk and in
               // the file set.
               return false;
            }
            // Only the icon's file name is recorded, not its folder path.
            fileSet.add(iconFile);
         }
      }

      return true;
   }

   /**
    * Each call builds a new generator with this task's template path and every context variable
    * present at the time of the call.
    */
   protected ASClassGenerator getBaseClassGenerator() {
      ASClassGenerator gen = new SuperMDFGenerator(model, type, packageMap,
            buildContext);

      gen.setTemplatePath(templatePath);
      for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
         gen.addContextVariable(me.getKey(), me.getValue());
      }

      return gen;
   }

   /**
    * Hook that returns the path unchanged, so by default both form halves go under the same root.
    */
   protected String getBaseClassOutputPath(String originalPath) {
      return originalPath;
   }

   protected ASClassGenerator getSubClassGenerator() {
      ASClassGenerator gen = new ChildMDFGenerator(model, type, packageMap,
            buildContext);

      gen.setTemplatePath(templatePath);
      for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
         gen.addContextVariable(me.getKey(), me.getValue());
      }

      return gen;
   }

   protected String getSubClassOutputPath(String originalPath) {
      return originalPath;
   }

   /**
    * Builds generators only to read their template names, base first and then child; the model,
    * type and package map they get may still be null.
    */
   public String[] getTemplateNames(boolean includeClassPackageInPath) {
      ArrayList<String> result = new ArrayList<String>();

      result
            .add(getBaseClassGenerator().getTemplateName(
                  includeClassPackageInPath));
      result.add(getSubClassGenerator().getTemplateName(
            includeClassPackageInPath));

      return result.toArray(new String[result.size()]);
   }
}
