// Run by gmavenplus-plugin (goal execute, phase initialize) with `project` and `log` bound.
// 1. Puts each AAR's classes.jar on Maven's class paths: Maven resolves the dependency
//    graph once per project build and every later mojo (kotlin, javac, surefire) reads
//    the same Artifact objects, so pointing an aar artifact at its unpacked classes.jar
//    and giving it a handler with addedToClasspath=true is enough; scopes stay as declared.
// 2. Runs aapt (Debian's aapt 1) over src/main/res + every main-scope AAR's res/ (overlays):
//    resource apk target/resources.ap_, R.java for the app package, and a trimmed R.java
//    for every library package (fields from the AAR's R.txt, values from the app's R.txt).
// 3. Writes com/android/tools/test_config.properties for Robolectric's binary resources.
// 4. Links src/main/java, less the files that build-excluded.txt lists, into target/build-src,
//    the source root that Kotlin and javac compile.
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import java.util.zip.ZipEntry
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def handler = new DefaultArtifactHandler('aar')
handler.extension = 'aar'; handler.language = 'java'; handler.addedToClasspath = true

// Debian's aapt is aapt 1 (Android 10); AARs are made for aapt2. Rewrite what aapt 1 rejects.
def fixForAapt1(File res) {
    if (!res.isDirectory()) return
    def xmls = []
    res.eachFileRecurse { if (it.name.endsWith('.xml')) xmls << it }
    // <macro name="m">value</macro> (aapt2 only): drop the definitions, inline every @macro/m
    def macros = [:]
    xmls.findAll { it.parentFile.name.startsWith('values') }.each { f ->
        (f.getText('UTF-8') =~ /<macro\s+name="([^"]+)"\s*>([^<]*)<\/macro>/).each { macros[it[1]] = it[2].trim() }
    }
    xmls.each { f ->
        def t = f.getText('UTF-8'), u = t
        if (macros) {
            u = u.replaceAll(/\s*<macro\s+name="[^"]+"\s*>[^<]*<\/macro>/, '')
            for (int i = 0; i < 5 && u.contains('@macro/'); i++)
                u = u.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n -> macros[n] ?: all }
        }
        if (f.parentFile.name.startsWith('values')) {
            // <attr name="android:x" format="y"/> in a declare-styleable: aapt 1 reads it as a redefinition
            u = u.replaceAll(/<attr\b[^>]*>/) { String tag -> tag.contains('name="android:') ? tag.replaceAll(/\s+format="[^"]*"/, '') : tag }
            // <id name="x"/> shorthand (aapt2 only)
            u = u.replaceAll(/<id\s+name="([^"]+)"\s*(\/>|><\/id>)/, '<item type="id" name="$1"/>')
            // <dimen>30%</dimen>: aapt 1 wants the fraction format spelled out
            u = u.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
        } else {
            // forward @id/x references (x declared later with @+id): aapt 1 wants @+id
            u = u.replace('"@id/', '"@+id/')
        }
        if (u != t) f.setText(u, 'UTF-8')
    }
}

// aapt links against framework resources of API android.framework.api: drop res/*-vNN dirs above
// it, which name newer android: attributes; the lower-versioned resources remain and are used.
def maxApi = (project.properties['android.framework.api'] ?: '29') as int
def tooNew = { String n -> def m = n =~ /^res\/[^\/]*-v(\d+)(-[^\/]*)?\//; m.find() && (m.group(1) as int) > maxApi }

def libs = []
project.artifacts.findAll { it.type == 'aar' && it.file?.name?.endsWith('.aar') }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.lastModified() < a.file.lastModified()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(a.file).withCloseable { z ->
            z.entries().findAll { !it.directory && (it.name in ['classes.jar', 'AndroidManifest.xml', 'R.txt']
                    || it.name.startsWith('res/') || it.name.startsWith('assets/') || it.name.startsWith('libs/')) }
             .findAll { !tooNew(it.name) }.each { e ->
                def f = new File(dir, e.name); f.parentFile.mkdirs()
                z.getInputStream(e).withCloseable { f.bytes = it.bytes }
            }
        }
        fixForAapt1(new File(dir, 'res'))
        def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
        if (jars.size() > 1 && jars[0].exists()) {          // e.g. emoji2's libs/repackaged.jar: merge into one jar
            def merged = new File(dir, 'classes-merged.jar'), seen = [] as Set
            new ZipOutputStream(merged.newOutputStream()).withCloseable { out ->
                jars.each { j -> new ZipFile(j).withCloseable { z -> z.entries().each { e ->
                    if (!e.directory && seen.add(e.name)) { out.putNextEntry(new ZipEntry(e.name)); out << z.getInputStream(e); out.closeEntry() }
                } } }
            }
            merged.renameTo(new File(dir, 'classes.jar'))
        }
        stamp.text = a.toString()
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) { a.file = classes; a.artifactHandler = handler }
    libs << [artifact: a, dir: dir]
}
log.info("aar: ${libs.size()} AARs unpacked to ${aarRoot}, classes.jar put on the class paths")

// ---- Android resources -------------------------------------------------------------
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def appRes = new File(project.basedir, 'src/main/res')
def assets = new File(project.basedir, 'src/main/assets')
// aapt -I: framework resources. Debian's framework-res.apk is API 29 and lacks attributes AARs use
// (android:lStar ...); aapt 1 can read API 34's resources.arsc (not 35's), so build an apk from
// android-all 14's AndroidManifest.xml + resources.arsc when that jar is a dependency of this plugin.
def framework = new File('/usr/share/android-framework-res/framework-res.apk')
def fwJar = pluginArtifacts.find { it.artifactId == 'android-all' }?.file
if (fwJar) {
    framework = new File(target, 'framework-res.apk')
    if (!framework.exists() || framework.lastModified() < fwJar.lastModified()) {
        new ZipFile(fwJar).withCloseable { z ->
            new ZipOutputStream(framework.newOutputStream()).withCloseable { out ->
                ['AndroidManifest.xml', 'resources.arsc'].each { n ->
                    out.putNextEntry(new ZipEntry(n)); out << z.getInputStream(z.getEntry(n)); out.closeEntry()
                }
            }
        }
    }
}
def rDir = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
def pkgOf = { File m -> (m.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null } }
def appPkg = pkgOf(manifest)
def resLibs = libs.findAll { it.artifact.scope in ['compile', 'runtime', 'provided', 'system'] &&
        new File(it.dir, 'res').isDirectory() && new File(it.dir, 'AndroidManifest.xml').exists() }
def libPkgs = [:].withDefault { [] }          // library package -> its unpacked AAR dirs
resLibs.each { def p = pkgOf(new File(it.dir, 'AndroidManifest.xml')); if (p && p != appPkg) libPkgs[p] << it.dir }

def inputs = [manifest] + (appRes.exists() ? appRes.listFiles().collectMany { d -> [d] + (d.listFiles() as List) } : []) +
        resLibs.collect { new File(it.dir, '.unpacked') }
def newest = inputs.collect { it.lastModified() }.max() ?: 0
if (!apk.exists() || apk.lastModified() < newest || !rDir.exists()) {
    rDir.deleteDir(); rDir.mkdirs()
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest.path, '-I', framework.path, '-J', rDir.path, '-F', apk.path,
               '--output-text-symbols', target.path]
    def extra = (project.properties['android.extra.packages'] ?: '').split(/[\s,]+/).findAll { it }
    if (extra) cmd += ['--extra-packages', extra.join(':')]        // files that use the app's R under their own package
    if (appRes.exists()) cmd += ['-S', appRes.path]
    resLibs.each { cmd += ['-S', new File(it.dir, 'res').path] }   // leftmost -S wins
    if (assets.exists()) cmd += ['-A', assets.path]
    log.info("aapt: app res + ${resLibs.size()} AAR res overlays -> ${apk.name}, R for ${appPkg} + ${libPkgs.size()} library packages")
    new File(target, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) { log.error(out); throw new RuntimeException('aapt failed') }
    if (out.trim()) log.debug(out)

    // Library R classes: only the fields each AAR's R.txt names, with the app's final values
    // (aapt's --extra-packages would give every package all ~40k fields: 30 s more of javac).
    def line = ~/^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    def values = [:]
    new File(target, 'R.txt').eachLine { l -> def m = line.matcher(l); if (m.matches()) values[m.group(2) + ' ' + m.group(3)] = [m.group(1), m.group(4)] }
    libPkgs.each { pkg, dirs ->
        def types = new TreeMap().withDefault { new TreeMap() }
        dirs.each { d -> def t = new File(d, 'R.txt'); if (t.exists()) t.eachLine { l ->
            def m = line.matcher(l)
            if (m.matches() && values[m.group(2) + ' ' + m.group(3)]) types[m.group(2)][m.group(3)] = values[m.group(2) + ' ' + m.group(3)]
        } }
        def src = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
        types.each { type, fields ->
            src << "  public static final class ${type} {\n"
            fields.each { name, v -> src << "    public static final ${v[0]} ${name} = ${v[1]};\n" }
            src << "  }\n"
        }
        src << "}\n"
        def f = new File(rDir, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs(); f.text = src.toString()
    }
} else log.info('aapt: resources up to date')
project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs/mlkit').path)   // stand-in for ML Kit face detection

// ---- Robolectric: binary resources from the aapt-built apk -----------------------------
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()   // the three keys Robolectric 4.18.1's DefaultManifestFactory reads
props['android_merged_manifest'] = manifest.absolutePath
props['android_resource_apk'] = apk.absolutePath
props['android_custom_package'] = appPkg
cfg.withWriter { props.store(it, 'written by src/build/aar.groovy') }

// ---- Sources: src/main/java less build-excluded.txt's files, hard-linked into target/build-src ----
def srcRoot = new File(project.basedir, 'src/main/java').toPath()
def buildSrc = new File(target, 'build-src')
def excluded = [] as Set
def exFile = new File(project.basedir, 'build-excluded.txt')
if (exFile.exists()) exFile.eachLine { l -> def p = l.replaceAll(/#.*/, '').trim(); if (p) excluded << p }
buildSrc.deleteDir()
int linked = 0
srcRoot.toFile().eachFileRecurse { f ->
    if (!f.isFile() || project.basedir.toPath().relativize(f.toPath()).toString() in excluded) return
    def t = buildSrc.toPath().resolve(srcRoot.relativize(f.toPath()))
    java.nio.file.Files.createDirectories(t.parent)
    java.nio.file.Files.createLink(t, f.toPath())
    linked++
}
log.info("sources: ${linked} files into ${buildSrc}, ${excluded.size()} left out (build-excluded.txt)")
// the compile class path, for compiling single files by hand (javac -cp "$(cat target/classpath.txt)")
new File(target, 'classpath.txt').text = project.artifacts.findAll { it.scope in ['compile', 'provided'] && it.file }.collect { it.file.path }.join(':')
