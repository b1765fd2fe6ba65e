// Stand-in for androidx.activity's ActivityResultRegistryOwner (an AAR that no registry here serves):
// SayKit only needs the type as a bound of the game activity, so it has no members.
package androidx.activity.result

interface ActivityResultRegistryOwner
