// Android's part of the Maven build, run by gmavenplus before the sources are compiled:
// - each AAR dependency is unpacked under target/aars and its classes.jar takes the AAR's place on
//   the class path (Maven puts no AAR there);
// - Debian's aapt makes R for cloud.aioc.defaultdialer and for each AAR's own package from
//   src/main/res and the AARs' res, and the resource apk that Robolectric loads
//   (com/android/tools/test_config.properties on the test class path);
// - stubs/main (stand-ins that the main code calls) joins the main sources, stubs/host (stand-ins
//   on Robolectric's side) the test sources.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import groovy.xml.XmlSlurper
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
new File(target, 'src').deleteDir()

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { aar ->
    def dir = new File(target, "aars/${aar.groupId}-${aar.artifactId}-${aar.version}")
    if (!dir.isDirectory()) {
        def zip = new ZipFile(aar.file)
        zip.entries().findAll { !it.directory }.each { entry ->
            def out = new File(dir, entry.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << zip.getInputStream(entry) }
            // Debian's aapt takes an id in a values file as an item only, and an android: attribute
            // in a styleable without a format of its own.
            if (entry.name ==~ /res\/values[^\/]*\/.*\.xml/)
                out.text = out.text.replaceAll(/<id (name="[^"]+")\s*\/>/, '<item type="id" $1/>')
                        .replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
        }
        zip.close()
    }
    aar.file = new File(dir, 'classes.jar')
    aar.artifactHandler = jarHandler
    if (aar.scope != 'test') {
        def res = new File(dir, 'res')
        if (res.list()) resDirs << res
        packages << new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    }
}

def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appPackage = new XmlSlurper().parse(manifest).@package.text()
packages.remove(appPackage)
def gen = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', project.properties['framework.res'], '-J', gen.path, '-F', apk.path]
[new File(base, 'src/main/res'), *resDirs].findAll { it.isDirectory() }.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
if (packages) cmd += ['--extra-packages', packages.join(':')]

def run = { List args ->
    def proc = args.execute()
    def err = new StringBuffer()
    proc.waitForProcessOutput(new StringBuffer(), err)
    [proc.exitValue(), err.toString()]
}
// Debian's framework resources are Android 10's: an android: attribute that AARs name and that
// came later is added in a small package of its own, under its id in android-all's android.R.
def androidAll = project.artifacts.find { it.artifactId == 'android-all' }.file
def androidAttrs = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null).loadClass('android.R$attr')
def later = [] as LinkedHashSet
def (code, err) = run(cmd)
while (code != 0) {
    def missing = (err =~ /unable to find attribute android:(\w+)|No resource identifier found for attribute '(\w+)' in package 'android'|matches the given name: attr 'android:(\w+)'/)
            .collect { it[1] ?: it[2] ?: it[3] } as Set
    if (!missing || later.containsAll(missing)) throw new IllegalStateException("aapt failed:\n$err")
    later.addAll(missing)
    def extra = new File(target, 'android-later')
    new File(extra, 'res/values').mkdirs()
    new File(extra, 'AndroidManifest.xml').text = '<manifest package="android"/>\n'
    new File(extra, 'res/values/attrs.xml').text = '<resources>\n' + later.collect {
        "<attr name=\"$it\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n" +
        "<public type=\"attr\" name=\"$it\" id=\"${String.format('0x%08x', androidAttrs.getField(it).getInt(null))}\"/>\n"
    }.join('') + '</resources>\n'
    def (extraCode, extraErr) = run(['aapt', 'package', '-f', '-x', '-M', "$extra/AndroidManifest.xml", '-S', "$extra/res",
            '-I', project.properties['framework.res'], '-F', "${extra}.apk"])
    if (extraCode != 0) throw new IllegalStateException("aapt failed:\n$extraErr")
    (code, err) = run(cmd + ['-I', "${extra}.apk"])
}
project.addCompileSourceRoot(gen.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_resource_apk=${apk.path}
android_merged_manifest=${manifest.path}
android_merged_assets=${assets.path}
android_custom_package=${appPackage}
"""

if (new File(base, 'stubs/main').isDirectory()) project.addCompileSourceRoot(new File(base, 'stubs/main').path)
if (new File(base, 'stubs/host').isDirectory()) project.addTestCompileSourceRoot(new File(base, 'stubs/host').path)
