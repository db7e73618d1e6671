// Shows or hides the page's notes; while they are hidden, a tap on the page shows them in a dialog.
function setNoteVisibility(show) {
	var notes = document.getElementsByClassName("note");
	var text = "";
	for (var i = 0; i < notes.length; i++) {
		notes[i].style.display = show ? "" : "none";
		text += notes[i].textContent + " ";
	}
	document.body.onclick = show ? null : function() { Android.inform(text); };
}
