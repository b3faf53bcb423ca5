package com.seldevia.webcomponent.library.presets;

import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.webcomponent.library.presets.items.IPresetItemDataProvider;
import com.seldevia.webcomponent.library.presets.scopes.IPresetScopeProvider;

import java.util.List;
import java.util.Observable;

/**
 * Gives child editors access to the preset editor container.
 */
public interface IPresetEditorContainer
{
    /**
     * get the preset service.
     */
    public PresetService getPresetService();

    /**
     * get the preset package where the editor could read/write.
     */
    public PresetPackage getPresetPackage();
    
    /**
     * get the observable of the preset package change.
     */
    public PresetPackageObservable getPresetPackageObservable();
    
    /**
     * Get the observable of the preset scope change.
     */
    public PresetScopeObservable getScopeObservable();
    
    /**
     * Is the item applicable in the scopes?
     * One preset item could be applicable in multiple scopes.
     */
    public boolean isPresetItemApplicable(IPresetItemDataProvider.PresetItemData item);
    
    
    /**
     * Get non-applicable scopes for the item.
     */
    public List<IPresetScopeProvider.PresetScope> getNonApplicableScopes(IPresetItemDataProvider.PresetItemData data);
    
    /**
     * Get the observable of the focus switch.
     */
    public Observable getFocusObservable();

    /**
     * Get the observable of the save.
     */
    public Observable getSaveObservable();
   
	/**
	 * 
	 * A observable for preset package change.
	 * A null package sends no notification.
	 * 
	 */
    final public static class PresetPackageObservable extends Observable
	{
		/**
		 * Change, send out notification.
		 * @param pack new package
		 */
		public void changePackage(PresetPackage pack)
		{
			// Each notification carries the new package as its argument.
			if (pack != null)
			{
				setChanged();
				notifyObservers(pack);
			}
		}
	}
	
	/**
	 * An observable for preset scope change. A null list sends no notification; otherwise
	 * observers receive the list itself.
	 */
	final public static class PresetScopeObservable extends Observable
	{
		public void changeScope(List<IPresetScopeProvider.PresetScope> scopes)
		{
			if (scopes!=null)
			{
				setChanged();
				notifyObservers(scopes);
			}
		}
	}
}
