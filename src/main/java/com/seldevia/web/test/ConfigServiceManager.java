package com.seldevia.web.test;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.session.DocbaseUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * This class statically manipulates the config xml files in the WDK application. Typical use is as
 * follows:
 *
 * ConfigServiceManager.getInstance().modify(new IInstruction[] { new AddInstruction(), new
 * RemoveInstruction() }) then run rest of test as normal ConfigServiceManager.getInstance().restore()
 * ( reverts to the original configuration )
 *
 */

public class ConfigServiceManager implements Lifecycle.ITestCaseListener, Lifecycle.ITestSuiteListener {
    private static ConfigServiceManager s_configServiceManager = null;

    private boolean m_applied = false;

    /**
     * Returns the singleton instance to the test framework
     */
    public static synchronized ConfigServiceManager getInstance() {
        if (s_configServiceManager == null) {
            s_configServiceManager = new ConfigServiceManager();
        }

        return s_configServiceManager;
    }

    /**
     * Applies the instructions specified to cause the configuration to change while the instructions
     * are performed. restore() should be called later in the test to reset the state. Can not call
     * modify twice without call restore() in between.
     *
     * Failure case can cause some changes to be made: i.e. this is "best effort".
     */
    public synchronized void modify(IInstruction[] instructions) throws ModificationException {
        // Guards the single-modification rule: a second modify before restore would overwrite the
        // temp backups and lose the originals.
        if (m_applied) {
            throw new IllegalStateException("Cannot apply new configuration repeatedly without restoring!");
        }

        /* Apply all the instructions (modify first, restore later). */
        int i;
        // Every instruction changes its file before one refresh reads them all. If an instruction
        // throws here, the earlier ones are not restored and the method exits without a refresh.
        for (i = 0; i < instructions.length; i++) {
            instructions[i].modify();
        }

        /* Then update the config service. */
        boolean refreshed = false;
        // The files are needed only while the config service reloads. The refreshed service keeps
        // the modified config in memory even after the files are put back.
        try {
            refreshConfigService();
            refreshed = true;
        } finally {
            /* Restore all the instructions (restore in reverse order). */
            for (i = instructions.length - 1; i >= 0; i--) {
                instructions[i].restore();
            }

            /*
             * If we failed to refresh then we refresh regardless (which should undo the dirty
             * refresh).
             */
            if (!refreshed) {
                // A failed refresh may have left the service partly loaded. Refreshing again after
                // the files are back reloads the original config, and m_applied stays false.
                refreshConfigService();
            } else {
                // Set only on success, so restore() is a no-op after a failed modify.
                m_applied = true;
                /*
                 * Register this object as a test case listener so that the test frameworks test case
                 * life cycle will call restore automatically.
                 */
                TestCaseDriver.getInstance().getLifeCycleManager().registerTestCaseListener(this);
                TestCaseDriver.getInstance().getLifeCycleManager().registerTestSuiteListener(this);
            }

        }
    }

    /**
     * Restored the configuration state prior to the calling of modify.
     */
    public synchronized void restore() throws ModificationException {
        // Calling restore without a prior successful modify is allowed and does nothing.
        if (!m_applied) {
            return;
        }

        TestCaseDriver.getInstance().getLifeCycleManager().unRegisterTestCaseListener(this);
        TestCaseDriver.getInstance().getLifeCycleManager().unRegisterTestSuiteListener(this);
        // Cleared before the refresh, so a failed refresh still leaves the manager able to modify
        // again.
        m_applied = false;

        /* Now restore config service. */
        try {
            // The files were already reverted in modify, so refreshing alone reloads the original
            // config.
            refreshConfigService();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to restore WDK configuration.", e);
        }
    }

    /**
     * Performs the actual refresh of the running application config service.
     */
    private void refreshConfigService() {
        // Both caches are refreshed together so the config and the flush keys stay consistent.
        ConfigService.refresh();
        DocbaseUtils.refreshDDCacheFlushKeys();
    }

    ////
    // Test case and suite listener properties
    ////

    /*
     * @see ITestCaseListener#onSetUp(TestCaseMediator)
     */
    public void onSetUp(TestCaseMediator mediator) {
        // nop
    }

    /*
     * @see ITestCaseListener#onTearDown(TestCaseMediator)
     */
    public void onTearDown(TestCaseMediator mediator) {
        // Restore as this test case finished.
        if (mediator.asTestCase()) {
            try {
                restore();
            } catch (ModificationException e) {
                throw new TestCaseError(e);
            }
        }
    }

    public void onSetUp(TestSuiteMediator mediator) {
        // nop
    }

    public void onTearDown(TestSuiteMediator mediator) {
        // Only mediators that run as a test case trigger the restore, the same check as the test
        // case tear-down.
        if (mediator.asTestCase()) {
            try {
                restore();
            } catch (ModificationException e) {
                throw new TestCaseError(e);
            }
        }
    }

    ////
    // Inner exception class
    ////

    /**
     * Occurs when the manipulation of the configuration files fails.
     */
    public static class ModificationException extends Exception {
        public ModificationException(String err, Exception e) {
            super(err, e);
        }

        public ModificationException(Exception e) {
            super(e);
        }

        public ModificationException(String err) {
            super(err);
        }
    }

    ////
    // Instructions that be performed.
    ////

    /**
     * Defines the interface for instruction classes.
     */
    public interface IInstruction {
        /**
         * This is called to preform the desired instruction on the supplied configuration file.
         * @throws ModificationException on error
         */
        void modify() throws ModificationException;

        /**
         * Restores the configuration back to the original state as per the instruction spec.
         * @throws ModificationException on error
         */
        void restore() throws ModificationException;
    }

    private abstract static class Instruction implements IInstruction {
        Instruction() {

        }

        /**
         * True once a backup or copy exists, so restore undoes only work that actually happened.
         */
        private boolean m_isDirty = false; // Was this target modified (used during restore)

        private String m_sourceInfo; // Specifies the source of the info.

        private String m_targetInfo; // Specifies the target to apply the add to (path qualified)

        private String m_appRoot; // Specifies the root of the application

        /**
         * Must be called on each instruction to specify the root of the application
         */
        public void setAppRoot(String appRoot) {
            m_appRoot = appRoot;

            // Guarantees a trailing slash so the root plus a relative path join; for example "app"
            // plus "config/x.xml" gives "app/config/x.xml". Throws if the root is null.
            if (!m_appRoot.endsWith("/")) {
                m_appRoot += "/";
            }
        }

        public String getAppRoot() {
            return m_appRoot;
        }

        /**
         * Source info is the path of the source file; RemoveInstruction treats it as relative to the
         * application root.
         */
        public void setSourceInfo(String sourceInfo) {
            m_sourceInfo = sourceInfo;
        }

        /**
         * Target info is the path, relative to the application root, of the file the instruction
         * applies to.
         */
        public void setTargetInfo(String targetInfo) {
            m_targetInfo = targetInfo;
        }

        protected boolean isDirty() {
            return m_isDirty;
        }

        protected void setDirty(boolean isDirty) {
            m_isDirty = isDirty;
        }

        public String getSourceInfo() {
            return m_sourceInfo;
        }

        public String getTargetInfo() {
            return m_targetInfo;
        }

        protected static void copy(String source, String target) throws ModificationException {
            FileReader sourceFile = null;
            BufferedWriter targetFile = null;

            ModificationException e = null;
            try {
                // Opening the source first makes a missing source fail before the target is
                // created or truncated.
                sourceFile = new FileReader(source);

                File targetFileLocation = new File(target);
                if (!targetFileLocation.exists()) {
                    targetFileLocation.createNewFile();
                }
                targetFile = new BufferedWriter(new FileWriter(target));

                int charCode;
                // Copies char by char through the platform default encoding.
                while ((charCode = sourceFile.read()) != -1) {
                    targetFile.write(charCode);
                }
            } catch (FileNotFoundException fileNotFound) {
                e = new ModificationException("Copy failed to read source : " + source, fileNotFound);
            } catch (IOException ioe) {
                e = new ModificationException("Copy failed to write to target : " + target, ioe);
            } finally {
                try {
                    // The target writer is closed only when the source was opened, because it can
                    // exist only after that.
                    if (sourceFile != null) {
                        sourceFile.close();
                        if (targetFile != null) {
                            targetFile.close();
                        }
                    }
                } catch (IOException ioe) {
                    // The first failure is kept; a close error is reported only if the copy itself
                    // succeeded.
                    if (e == null) {
                        e = new ModificationException(ioe);
                    }
                }
            }

            if (e != null) {
                throw e;
            }
        }

        protected static void delete(String fileName) throws ModificationException {
            File file = new File(fileName);

            boolean result = file.delete();

            if (!result) {
                throw new ModificationException("Failed to delete file : " + fileName);
            }
        }

        protected static boolean fileExists(String fileName) {
            File sourceFile = new File(fileName);
            return sourceFile.exists();
        }

        protected static String temporaryFileName(String fileName) {
            // For example, "app/a.xml" gives "app/a.xmltemp"; a leftover file from a failed run is
            // overwritten by the next backup.
            return fileName + "temp";
        }
    }

    /**
     * Instruction which adds the target file to the desired location as per the spec.
     */
    public static class AddInstruction extends Instruction {
        public AddInstruction() {
            super();
        }

        public void modify() throws ModificationException {
            String target = getAppRoot() + getTargetInfo();
            // Adding over an existing file is refused, so restore's delete never removes an
            // original file.
            if (fileExists(target)) {
                throw new ModificationException(
                        "Trying to add a config file which already exists at the target : " + getTargetInfo());
            }
            // The source path is used as given, not joined to the application root.
            if (!fileExists(getSourceInfo())) {
                throw new ModificationException(
                        "Trying to add a config file but the source file does not exists : " + getSourceInfo());
            }
            copy(getSourceInfo(), target);
            setDirty(true);
        }

        public void restore() throws ModificationException {
            if (isDirty()) {
                delete(getAppRoot() + getTargetInfo());
                setDirty(false);
            }
        }
    }

    /**
     * Instruction which replaces a target file at the location as per the spec.
     */
    public static class ReplaceInstruction extends Instruction {
        public ReplaceInstruction() {
            super();
        }

        public void modify() throws ModificationException {
            String target = getAppRoot() + getTargetInfo();
            if (!fileExists(target)) {
                throw new ModificationException(
                        "Trying to replace a config file which does not exists at the target : " + getTargetInfo());
            }
            if (!fileExists(getSourceInfo())) {
                throw new ModificationException(
                        "Trying to replace a config file but the file used to replace does not exists : "
                                + getSourceInfo());
            }
            // The backup is taken and dirty is set before the overwrite, so a failed overwrite can
            // still be restored.
            copy(target, temporaryFileName(target));
            setDirty(true);
            copy(getSourceInfo(), target);
        }

        public void restore() throws ModificationException {
            if (isDirty()) {
                String target = getAppRoot() + getTargetInfo();
                copy(temporaryFileName(target), target);
                delete(temporaryFileName(target));
                setDirty(false);
            }
        }
    }

    /**
     * Instruction which removes a target file at the location as per the spec.
     */
    public static class RemoveInstruction extends Instruction {
        public RemoveInstruction() {
            super();
        }

        public void modify() throws ModificationException {
            // Remove uses the source info, relative to the application root, as the file to
            // remove.
            String target = getAppRoot() + getSourceInfo();

            if (!fileExists(target)) {
                throw new ModificationException(
                        "Trying to remove a config file which does not exists : " + getSourceInfo());
            }

            copy(target, temporaryFileName(target));
            // Set before the delete, so a failed delete still lets restore put the backup back.
            setDirty(true);

            delete(target);
        }

        public void restore() throws ModificationException {
            if (isDirty()) {
                String target = getAppRoot() + getSourceInfo();
                copy(temporaryFileName(target), target);
                delete(temporaryFileName(target));
                setDirty(false);
            }
        }
    }
}
