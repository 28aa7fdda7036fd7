/*
 * Caches one LvClassLoader and rebuilds it whenever any registered getter returns a loader that is
 * not the same instance it returned before.
 */
package com.telrito.nio.crpc;

import com.telrito.common.util.Pair;
import com.telrito.common.util.javac.LvClassLoader;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps an {@link LvClassLoader} that is rebuilt whenever a registered getter returns a different loader.
 */
public class LvClassloaderHelper
{
	List<Pair<ClassloaderGetter,ClassLoader>> _lstGetter= new LinkedList<Pair<ClassloaderGetter,ClassLoader>>();

	LvClassLoader _totalLoader;


	@SuppressWarnings("deprecation")
	public synchronized LvClassLoader getLoader()
	{
		boolean dirty= false;
		for(Pair<ClassloaderGetter,ClassLoader> p:_lstGetter)
		{
			ClassLoader newLoader= p.left.getLoader();
			// Loaders are compared by identity, not equals.
			if(newLoader!=p.right)
			{
				dirty= true;
				p.right= newLoader;
			}
		}
		if(dirty||_totalLoader==null)
		{
			if(_totalLoader!=null)
			{
				// The old loader is destroyed before it is replaced.
				_totalLoader.destroy();
				_totalLoader= null;
			}
			// Only the first pair's loader becomes the parent; with no getters the result is null.
			for(Pair<ClassloaderGetter,ClassLoader> p:_lstGetter)
				if(_totalLoader==null) _totalLoader= new LvClassLoader(p.right);
		}
		return _totalLoader;
	}
	
}
